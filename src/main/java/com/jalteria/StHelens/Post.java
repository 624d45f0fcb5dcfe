package com.jalteria.StHelens;

/**
 * One blog post: title, plain-text description and the link it opens.
 */
public class Post {
    public String title;
    public String description;
    public String url;
}
