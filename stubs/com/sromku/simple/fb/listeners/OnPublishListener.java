// Stand-in for Simple Facebook's OnPublishListener: onComplete(id) is told the id of a published
// post.
package com.sromku.simple.fb.listeners;

public abstract class OnPublishListener {

    /**
     * Only onComplete is declared; Simple Facebook's listener also has onFail and onException
     * callbacks.
     */
    public abstract void onComplete(String id);
}
