/*
 * Runs a loader thread that keeps walking the queued thumbnail slots in queue order. On each slot
 * it calls loadImages, but only while every earlier slot passes canLoad(1). It stops each pass at
 * the first null or blocked slot and restarts from the head until running is cleared.
 */
package com.eldato.UI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class LoadQueue
    implements Runnable
{

    public LoadQueue(FileBrowser picker)
    {
        this.picker = picker;
        // A synchronized list, because draw adds slots from another thread while run reads them.
        tasks = Collections.synchronizedList(new ArrayList());
        running = true;
    }

    public void clearTasks()
    {
        // A later addTask creates a fresh list.
        tasks = null;
    }

    public void addTask(ImageSlot imageslot)
    {
        if(tasks == null)
            tasks = Collections.synchronizedList(new ArrayList());
        tasks.add(imageslot);
    }

    // True when every queued slot before index i is empty or may load.
    public boolean isReadyUpTo(int i)
    {
        if(i != 0)
        {
            for(int j = 0; tasks != null && j < tasks.size() && j < i; j++)
            {
                ImageSlot imageslot = (ImageSlot)tasks.get(j);
                if(imageslot == null || imageslot.canLoad(1))
                    continue;
                return false;
            }

            return true;
        } else
        {
            return true;
        }
    }

    @Override
    public void run()
    {
        // Polls without sleeping, so the thread stays busy until running is set false.
        while(running) 
        {
            for(int i = 0; tasks != null && i < tasks.size(); i++)
            {
                ImageSlot imageslot = (ImageSlot)tasks.get(i);
                if(imageslot != null && isReadyUpTo(i))
                    imageslot.loadImages();
                else
                    break;
            }

        }
    }

    final FileBrowser picker;
    List tasks;
    /**
     * volatile so a false written by the touch handler is seen by this thread.
     */
    volatile boolean running;
}
