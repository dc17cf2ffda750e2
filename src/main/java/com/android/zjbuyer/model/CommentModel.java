/*
 * Holds a single comment tied to a company id and a user id, with its raw and formatted creation
 * time.
 */
package com.android.zjbuyer.model;

public class CommentModel {
    public String id;
    public String company_id;
    public String user_id;
    public String create_at;
    public String content;
    public String create_format;
}
