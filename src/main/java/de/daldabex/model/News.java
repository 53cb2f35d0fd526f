/*
 * Plain holder for one news item, displayed by ListItemNewsBinding.
 */
package de.daldabex.model;

import java.util.Date;

public class News {
    public String title;
    public String description;
    public String author;
    public Date pubDate;
    public String imgUrl;
    public String url;
}
