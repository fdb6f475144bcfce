/*
 * Serializable, so a whole announcement can travel in an Intent extra or Bundle. It has only
 * getters, so its fields are set by whatever builds it.
 */
package org.braviren.com.model;

import java.io.Serializable;

/** One announcement: title, publish time and HTML body. */
public class AnnounAndRecruit implements Serializable {
    private int id;
    private String title;
    private String publishTime;
    private String content;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public String getContent() {
        return content;
    }
}
