package com.pritatra.videocut.videoresizer.models;

/**
 * One entry of the crop screen's ratio list: icon1 shows when unchecked, icon2 when checked.
 */
public class ItemBottomSize {
    private int icon1;
    private int icon2;
    private String title;
    private boolean check;

    public ItemBottomSize(int icon1, int icon2, String title, boolean check) {
        this.icon1 = icon1;
        this.icon2 = icon2;
        this.title = title;
        this.check = check;
    }

    public int getIcon1() {
        return icon1;
    }

    public int getIcon2() {
        return icon2;
    }

    public String getTitle() {
        return title;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
