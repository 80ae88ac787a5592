/*
 * Holds two strings, a name and a layout, which the constructor sets and the accessors read or
 * replace one at a time.
 */
package com.syvovio.browserwidget;

//桌面的列表项--千变万化的内容

public class ContentEntity {
	//桌面的子布局名
    private String ContentName;
    //该子布局名的布局方式
    private String Layout;
    
    public ContentEntity(String name,String layout){
        this.ContentName = name;
        this.Layout = layout;
    }
    
    public String getName() {
        return ContentName;
    }
    public void setName(String name) {
        this.ContentName = name;
    }
    
    public String getLayout() {
        return Layout;
    }
    public void setLayout(String Layout) {
        this.Layout = Layout;
    }
    

}
