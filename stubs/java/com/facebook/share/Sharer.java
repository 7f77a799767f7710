/* Stand-in of the Facebook SDK's Sharer: a share's result, the ID of the post made. */
package com.facebook.share;

public interface Sharer {
    final class Result {
        final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
