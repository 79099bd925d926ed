/*
 * Holds the fields of one user row, which ORMLite persists. The full constructor fills the
 * registration data, and the mail fields are set later through their setters.
 */
package com.zenralin.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The app's one user: its credentials, the code the registration server gave it and the mail
 * account that sends its positions.
 */
@DatabaseTable(tableName = "user")
public class User {

    @DatabaseField(generatedId = true)
    private int userId;
    @DatabaseField
    private String userName;
    @DatabaseField
    private String password;
    @DatabaseField
    private String deviceId;
    /**
     * Kept as the text it was given. It has no setter, so it changes only by building a new User.
     */
    @DatabaseField
    private String dateInit;
    @DatabaseField
    private boolean isPro;
    @DatabaseField
    private boolean isRegistered;
    /**
     * Time zone and country are stored as plain strings, exactly as given, with no check of their
     * form.
     */
    @DatabaseField
    private String timeZoneId;
    @DatabaseField
    private String countryCode;
    /**
     * Address of the mail account used for sending, paired with password_envio.
     */
    @DatabaseField
    private String correoEnvio;
    @DatabaseField
    private String password_envio;

    /**
     * ORMLite builds the rows it reads from the database through this no-argument constructor.
     */
    public User() {
    }

    /**
     * Leaves correoEnvio and password_envio null. The location screen fills them when its mail
     * settings are saved, on the user row if there is one and on a new row if the table is empty.
     */
    public User(String userName, String password, String deviceId, String dateInit,
                boolean isPro, boolean isRegistered, String timeZoneId, String countryCode) {
        this.userName = userName;
        this.password = password;
        this.deviceId = deviceId;
        this.dateInit = dateInit;
        this.isPro = isPro;
        this.isRegistered = isRegistered;
        this.timeZoneId = timeZoneId;
        this.countryCode = countryCode;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDateInit() {
        return dateInit;
    }

    public boolean isPro() {
        return isPro;
    }

    public String getTimeZoneId() {
        return timeZoneId;
    }

    public void setTimeZoneId(String timeZoneId) {
        this.timeZoneId = timeZoneId;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCorreoEnvio() {
        return correoEnvio;
    }

    public void setCorreoEnvio(String correoEnvio) {
        this.correoEnvio = correoEnvio;
    }

    public String getPassword_envio() {
        return password_envio;
    }

    public void setPassword_envio(String password_envio) {
        this.password_envio = password_envio;
    }
}
