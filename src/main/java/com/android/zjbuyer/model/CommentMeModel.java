/*
 * Holds one user's identity fields together with their list of CommentModel entries.
 */
package com.android.zjbuyer.model;

import java.util.ArrayList;

public class CommentMeModel {
    public String id;
    public String user_id;
    public String type;
    public String name;
    public String nickname;
    public ArrayList<CommentModel> comments;
}
