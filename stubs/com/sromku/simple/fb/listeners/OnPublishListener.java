// Stand-in for Simple Facebook's OnPublishListener: a(id) is told the id of a published post.
package com.sromku.simple.fb.listeners;

public abstract class OnPublishListener {

    public abstract void a(String id);
}
