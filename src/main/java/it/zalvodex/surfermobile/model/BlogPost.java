package it.zalvodex.surfermobile.model;

/**
 * A post of a document's blog (/Blog_Retrieve): the same shape as a working group post; name lists
 * the referenced documents as "tid|did;...".
 */
public class BlogPost extends WorkingGroupBlogPost {
    /**
     * The class adds no fields. A fixed uid keeps its serialized form stable.
     */
    private static final long serialVersionUID = 1L;
}
