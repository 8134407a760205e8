// Stand-in for ShareSDK's Platform: a share target, named by getName().
package cn.sharesdk.framework;

public abstract class Platform {
    public abstract String getName();
}
