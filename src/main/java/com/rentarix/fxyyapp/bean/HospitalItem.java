package com.rentarix.fxyyapp.bean;

/**
 * A hospital of the search list: its name and the name's pinyin.
 */
public class HospitalItem {
    private String name;
    private String pinyinName;

    /**
     * Both fields stay null until the setters run.
     */
    public HospitalItem() {
    }

    /**
     * pinyinName is stored as given; nothing here derives it from name.
     */
    public HospitalItem(String name, String pinyinName) {
        this.name = name;
        this.pinyinName = pinyinName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPinyinName() {
        return pinyinName;
    }

    public void setPinyinName(String pinyinName) {
        this.pinyinName = pinyinName;
    }
}
