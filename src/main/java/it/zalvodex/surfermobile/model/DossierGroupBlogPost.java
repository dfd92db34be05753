package it.zalvodex.surfermobile.model;

/**
 * A post of a dossier blog (/Dossier_RetrieveBlog): the same shape as a working group post.
 */
public class DossierGroupBlogPost extends WorkingGroupBlogPost {
    /**
     * The class adds no fields. A fixed uid keeps its serialized form stable.
     */
    private static final long serialVersionUID = 1L;
}
