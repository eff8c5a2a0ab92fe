/*
 * Gson data holder for a classified category. Each category nests its subcategories in children,
 * so a whole nested tree is built from a single parse.
 */
package model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * A classified category; children may be null for a leaf.
 */
public class Category {

    @SerializedName("id") private int id;
    @SerializedName("name") private String name;
    @SerializedName("image_url") private String imageUrl;
    @SerializedName("children") private List<Category> children;
    @SerializedName("is_featured") private boolean isFeatured;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Code that walks the tree must treat a null list as a leaf, just like an empty one.
     */
    public List<Category> getChildren() {
        return children;
    }

    public boolean isFeatured() {
        return isFeatured;
    }
}
