// Stand-in for the Ximalaya open SDK (not served): the JSON model the car app answers with.
package com.ximalaya.ting.android.opensdk.model.category;

public class CategoryModel {
    private long id;
    private String categoryName;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getCategoryName() { return categoryName; }
    public void setCategoryName(String categoryName) { this.categoryName = categoryName; }
}
