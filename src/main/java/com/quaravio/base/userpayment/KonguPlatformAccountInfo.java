package com.quaravio.base.userpayment;

/**
 * Linked platform account. There is no constructor, so hasLinked is false and the strings are null
 * until set.
 */
public class KonguPlatformAccountInfo {
    public String uniqeId;
    public String nickName;
    public String iconUrl;
    public boolean hasLinked;
    public String platform;

    public String kongugetIconUrl() {
        return iconUrl;
    }

    public String kongugetNickName() {
        return nickName;
    }

    public String kongugetPlatform() {
        return platform;
    }

    public String kongugetUniqeId() {
        return uniqeId;
    }

    public boolean konguisHasLinked() {
        return hasLinked;
    }

    public void kongusetHasLinked(boolean hasLinked) {
        this.hasLinked = hasLinked;
    }

    public void kongusetIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void kongusetNickName(String nickName) {
        this.nickName = nickName;
    }

    public void kongusetPlatform(String platform) {
        this.platform = platform;
    }

    public void kongusetUniqeId(String uniqeId) {
        this.uniqeId = uniqeId;
    }
}
