/*
 * Keeps one shared pool of numbered web-app slots, sized once from device RAM, and remembers which
 * URL each slot holds. Callers get a slot from findOrAssignSlot, then call markInUse on it, and
 * later call release, which frees the slot and forgets its URL.
 */
package com.lorbevel.browser.activity.FullScreenWebApp;

import android.content.Context;
import android.util.SparseBooleanArray;

import com.lorbevel.browser.utils.MemoryUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WebAppPool {


    private static final String TAG = WebAppPool.class.getSimpleName();
    private Integer maxWebApps = 10;
    private SparseBooleanArray slotInUse;
    Map<Integer, String> urlSlots = new HashMap<>();
    static WebAppPool instance;

    private WebAppPool(Context context) {
        slotInUse = new SparseBooleanArray();

        // Number of web app slots depends on the device's memory in MB
        long availableRamInMb = MemoryUtils.getRamInMb(context);
        // Example: 1024 MB falls in the second band and gives 2 slots, while exactly 1500 MB gives
        // 5.
        if (availableRamInMb < 512) {
            maxWebApps = 1;
        } else if (availableRamInMb >= 512 && availableRamInMb < 1500) {
            maxWebApps = 2;
        } else if (availableRamInMb >= 1500 && availableRamInMb < 4000) {
            maxWebApps = 5;
        } else {
            maxWebApps = 10;
        }

        // Slots 0 to maxWebApps-1 start free.
        for (int i = 0; i < maxWebApps; i++) {
            slotInUse.put(i, false);
        }
    }

    /**
     * The first call creates the single instance, and later calls ignore their context.
     */
    public static WebAppPool getInstance(Context context) {
        if (instance == null) {
            instance = new WebAppPool(context);
        }
        return instance;
    }

    public void markInUse(int slot) {
        slotInUse.put(slot, true);
    }

    public void release(int slot) {
        slotInUse.put(slot, false);
        urlSlots.remove(slot);
    }

    public int findOrAssignSlot(String url) {
        int assignedSlot = -1;
        // A URL that already has a slot gets that slot back, and no in-use flag changes.
        if ((urlSlots != null) && (urlSlots.containsValue(url))) {
            Integer key = null;
            Iterator it = urlSlots.keySet().iterator();
            for (; it.hasNext(); ) {
                key = (Integer) it.next();
                if ((urlSlots.get(key)).equals(url))
                    break;
                else
                    key = null;
            }
            return key;
        }

        // Otherwise the lowest free slot is mapped to the URL, or -1 comes back when every slot is
        // taken. The slot stays free until markInUse is called.
        for (int i = 0; i < maxWebApps; i++) {
            if (!slotInUse.get(i)) {
                assignedSlot = i;
                if (urlSlots != null)
                    urlSlots.put(i, url);
                break;
            }
        }
        return assignedSlot;
    }
}
