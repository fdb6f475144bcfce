/*
 * Holds the data for the picker's first column: each entry has a display name and a list of
 * CityBean, and each CityBean has a name, an id and a list of area strings. OptionsPickerView
 * reads only getPickerViewText from these beans; its second and third columns come from separate
 * lists.
 */
package org.braviren.com.view.PickerView;

import java.util.ArrayList;
import java.util.List;

/** First picker column: a province (name) with its cities and their areas. */
public class JsonBean {
    private String name;
    /**
     * Null until setCityList runs, and getCityList then returns null.
     */
    private ArrayList<CityBean> cityList;

    public void setName(String name) {
        this.name = name;
    }

    public List<CityBean> getCityList() {
        return cityList;
    }

    public void setCityList(ArrayList<CityBean> cityList) {
        this.cityList = cityList;
    }

    /** The text the picker shows for this entry. */
    public String getPickerViewText() {
        return name;
    }

    public static class CityBean {
        private int areaId;
        private String areaName;
        /**
         * Stored by reference: getArea returns this same list, so changes made through either show
         * in both.
         */
        private ArrayList<String> area;

        public void setAreaId(int areaId) {
            this.areaId = areaId;
        }

        public String getAreaName() {
            return areaName;
        }

        public void setAreaName(String areaName) {
            this.areaName = areaName;
        }

        public List<String> getArea() {
            return area;
        }

        public void setArea(ArrayList<String> area) {
            this.area = area;
        }
    }
}
