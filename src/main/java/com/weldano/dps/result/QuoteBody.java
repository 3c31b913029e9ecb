/*
 * Gson model for one quote's text, author details and colour strings, mapped from short JSON keys
 * such as fg and bg.
 */
package com.weldano.dps.result;

import com.google.gson.annotations.SerializedName;

public class QuoteBody {

    @SerializedName("author")
    public String author;
    @SerializedName("authorphoto")
    public String authorPhoto;


    @SerializedName("bg")
    public String backgroundColor;
    @SerializedName("fg")
    public String foregroundColor;

    @SerializedName("authorinfo")
    public String authorInfo;

    @SerializedName("content")
    public String content;

    /**
     * Builds a multi-line dump between --- markers for logging; a null field prints as the word
     * null, the way StringBuilder appends it.
     */
    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        s.append("---").append("\n");
        s.append("content:").append(content).append("\n");
        s.append("fg:").append(foregroundColor).append("\n");
        s.append("bg:").append(backgroundColor).append("\n");
        s.append("Author:").append(author).append("\n");
        s.append("authorInfo:").append(authorInfo).append("\n");
        s.append("authorPhoto:").append(authorPhoto).append("\n");
        s.append("---");
        return s.toString();
    }
}
