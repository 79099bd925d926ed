package com.zenralin.model;

import android.graphics.drawable.Drawable;

/**
 * One row of a file list: the name, a description (the file's path) and its icon.
 */
public class Local {

    private String localName;
    private String descripcion;
    private Drawable img;

    public String getLocalName() {
        return localName;
    }

    public void setLocalName(String localName) {
        this.localName = localName;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public Drawable getImg() {
        return img;
    }

    public void setImg(Drawable img) {
        this.img = img;
    }
}
