/*
 * Wraps the announcement list under info, which stays null unless the reply fills it.
 */
package org.braviren.com.response;

import java.util.List;
import org.braviren.com.model.AnnounAndRecruit;

public class AnnounAndRecruitResponse {
    private List<AnnounAndRecruit> info;

    public List<AnnounAndRecruit> getInfo() {
        return info;
    }
}
