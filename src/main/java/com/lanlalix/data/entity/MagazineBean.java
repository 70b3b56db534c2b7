/*
 * Serializable holder of a magazine's background image, button color and word color strings.
 */
package com.lanlalix.data.entity;

import java.io.Serializable;

public class MagazineBean implements Serializable {
    public String backImage;
    public String buttonColor;
    public String wordColor;

}
