/*
 * A plain data holder for a person's profile, with one getter and setter per field and no checks.
 * Every string may be null, and doctor is false until set.
 */
package com.rentarix.fxyyapp.bean;

/**
 * A person's profile as the server gives it: the signed-in user, or someone found by QR code.
 */
public class ConsultInfo {
    private String userId;
    private String as_id;
    private String name;
    private String phone;
    private String sex;
    private String address;
    private String photo;
    /**
     * The IM address of the person. MsgFragment stores this value for a followed person's row and
     * sends it to ChattingUI as the recipients extra.
     */
    private String voipId;
    /**
     * A bare boolean has no unknown state, so a profile that never set it reads as not a doctor.
     */
    private boolean doctor;
    private String hosName;
    private String depart;
    private String duty;
    private String speciality;
    private String connection;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAs_id() {
        return as_id;
    }

    public void setAs_id(String as_id) {
        this.as_id = as_id;
    }

    /**
     * MsgFragment shows this value as the row text and the chat title of a followed person. A null
     * here shows as an empty row.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getVoipId() {
        return voipId;
    }

    public void setVoipId(String voipId) {
        this.voipId = voipId;
    }

    public boolean isDoctor() {
        return doctor;
    }

    public void setDoctor(boolean doctor) {
        this.doctor = doctor;
    }

    public String getHosName() {
        return hosName;
    }

    public void setHosName(String hosName) {
        this.hosName = hosName;
    }

    public String getDepart() {
        return depart;
    }

    public void setDepart(String depart) {
        this.depart = depart;
    }

    public String getDuty() {
        return duty;
    }

    public void setDuty(String duty) {
        this.duty = duty;
    }

    public String getSpeciality() {
        return speciality;
    }

    public void setSpeciality(String speciality) {
        this.speciality = speciality;
    }

    public String getConnection() {
        return connection;
    }

    public void setConnection(String connection) {
        this.connection = connection;
    }
}
