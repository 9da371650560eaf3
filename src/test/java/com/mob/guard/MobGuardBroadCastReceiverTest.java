package com.mob.guard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.mob.commons.GuardMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MobGuardBroadCastReceiverTest {

    @Test
    public void guardBroadcastIsParsedAndDispatched() {
        int before = GuardMsgDispatcher.getMessages().size();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.mlive.id").putExtra("msg", "{\"duid\":\"d-1\",\"pkg\":\"other.app\"}"));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.mlive.id"));
        shadowOf(Looper.getMainLooper()).idle();
        List<GuardMsg> messages = GuardMsgDispatcher.getMessages();
        assertEquals(before + 1, messages.size());
        assertEquals("d-1", messages.get(before).get("duid"));
    }
}
