/*
 * Serializable item that holds either a share platform or a name; each constructor sets one and
 * leaves the other null.
 */
package com.lanlalix.data.entity.home;

import cn.sharesdk.framework.Platform;

import java.io.Serializable;

public class PlatformItem implements Serializable {

    public PlatformItem(Platform platform) {
        this.platform = platform;
    }

    public PlatformItem(String name) {
        this.name = name;
    }

    public String name;
    public Platform platform;
}
