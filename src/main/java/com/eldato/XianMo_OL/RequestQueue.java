/*
 * LinkedList of PendingRequest whose peek, get, offer and poll each lock on the queue so several
 * threads can use it; SocketReader peeks the head for a reply's callback and polls it afterwards.
 */
package com.eldato.XianMo_OL;

import java.util.LinkedList;

class RequestQueue extends LinkedList {
    final SocketConnection connection;

    RequestQueue(SocketConnection connection) {
        this.connection = connection;
    }

    // 队列实现，次序由插入的次序决定，各操作均为同步的。
      public PendingRequest peekRequest() {
          synchronized(this){
              return (PendingRequest)super.peek();
          }
    }

    public PendingRequest getRequest(int index) {
        synchronized(this){
            return (PendingRequest)super.get(index);
        }

    }

    public boolean offerRequest(PendingRequest request) {
        synchronized(this){
            return super.offer(request);
        }

    }
    public PendingRequest pollRequest() {
        synchronized(this){
            return (PendingRequest)super.poll();
        }

  }
    
 // 以下覆盖LinkedList的方法，转到同步版本
    @Override
    public Object get(int index)
    {
        // Overrides delegate to the typed methods, which call super, so no call loops back; other
        // LinkedList methods stay unsynchronized.
        return getRequest(index);
    }

    @Override
    public boolean offer(Object object)
    {
        return offerRequest((PendingRequest)object);
    }

    @Override
    public Object peek()
    {
        return peekRequest();
    }

    @Override
    public Object poll()
    {
        return pollRequest();
    }
}
