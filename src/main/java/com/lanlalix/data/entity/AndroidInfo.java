/*
 * Serializable holder for an Android release's version, url, summary and force flag.
 */
package com.lanlalix.data.entity;

import java.io.Serializable;

public class AndroidInfo implements Serializable {

    public String version;
    public String url;
    public String summary;
    public String force;

}
