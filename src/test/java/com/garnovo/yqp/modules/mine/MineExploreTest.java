package com.garnovo.yqp.modules.mine;

import com.garnovo.yqp.AppDriver;
import com.garnovo.yqp.server.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class MineExploreTest {
    @Test
    public void clock() throws Exception {
        long nano = System.nanoTime();
        System.out.println("t0 " + System.currentTimeMillis() + " date " + new java.util.Date().getTime() + " app " + com.garnovo.yqp.utils.DateUtils.toString5(new java.util.Date()) + " up " + android.os.SystemClock.uptimeMillis());
        int[] n = {0};
        AppDriver.waitFor(() -> ++n[0] > 100);
        System.out.println("t1 " + System.currentTimeMillis() + " date " + new java.util.Date().getTime() + " up " + android.os.SystemClock.uptimeMillis() + " realns " + (System.nanoTime() - nano) / 1000000);
    }
}
