package com.renvivex.eclass.client.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renvivex.eclass.client.model.message.CommandMessage;
import com.renvivex.eclass.client.model.message.control.LockScreenMessage;
import com.renvivex.eclass.client.model.message.control.PCStatusMessage;
import com.renvivex.eclass.client.utils.MessageUtil;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The command frames: 14-byte big-endian header + JSON, read back from joined and split reads. */
@RunWith(RobolectricTestRunner.class)
public class CommandFrameCodecTest {

    private static LockScreenMessage lock(int lockWindow) {
        LockScreenMessage message = new LockScreenMessage();
        message.setCommandType((byte) 4);
        message.setCommandId(501);
        message.setSequence(7);
        message.setLockWindow(lockWindow);
        return message;
    }

    private static PCStatusMessage status() {
        PCStatusMessage message = new PCStatusMessage();
        message.setCommandType((byte) 4);
        message.setCommandId(1001);
        message.setSubjectName("Math");
        message.setHttpPort(41000);
        return message;
    }

    @Test
    public void encodesTheHeaderBigEndian() {
        byte[] frame = CommandMessageHelper.encodeFrame(lock(1));
        String json = "{\"lockWindow\":1}";
        assertEquals(14 + json.length(), frame.length);
        assertArrayEquals(new byte[]{0, 0, 0, (byte) frame.length, 2, 0, 0, 0, 7, 4, 0, 0, 0x01, (byte) 0xF5},
                Arrays.copyOf(frame, 14));
        assertEquals(json, new String(frame, 14, frame.length - 14));
        // the heartbeat has no body
        assertEquals(14, CommandMessageHelper.encodeFrame(MessageUtil.createEmptyMessage()).length);
    }

    @Test
    public void readsJoinedFramesFromOneRead() throws Exception {
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        joined.write(CommandMessageHelper.encodeFrame(lock(1)));
        joined.write(CommandMessageHelper.encodeFrame(MessageUtil.createEmptyMessage()));
        joined.write(CommandMessageHelper.encodeFrame(status()));
        byte[] data = joined.toByteArray();

        CommandMessage[] messages = new CommandMessageHelper().parseFrames(data, data.length);

        assertEquals(3, messages.length);
        assertEquals(1, ((LockScreenMessage) messages[0]).getLockWindow());
        assertEquals(7, messages[0].getSequence());
        assertEquals(0, messages[1].getCommandType());
        assertEquals("Math", ((PCStatusMessage) messages[2]).getSubjectName());
        assertEquals(41000, ((PCStatusMessage) messages[2]).getHttpPort());
    }

    @Test
    public void readsFramesSplitAcrossReads() throws Exception {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(CommandMessageHelper.encodeFrame(status()));
        stream.write(CommandMessageHelper.encodeFrame(lock(0)));
        byte[] data = stream.toByteArray();
        CommandMessageHelper helper = new CommandMessageHelper();
        List<CommandMessage> messages = new ArrayList<>();
        // cuts inside the first header, inside the first body, and across the two frames
        int[] cuts = {0, 5, 20, data.length - 10, data.length};
        for (int i = 0; i + 1 < cuts.length; i++) {
            byte[] chunk = Arrays.copyOfRange(data, cuts[i], cuts[i + 1]);
            messages.addAll(Arrays.asList(helper.parseFrames(chunk, chunk.length)));
        }

        assertEquals(2, messages.size());
        assertEquals("Math", ((PCStatusMessage) messages.get(0)).getSubjectName());
        assertTrue(messages.get(1) instanceof LockScreenMessage);
        assertEquals(0, ((LockScreenMessage) messages.get(1)).getLockWindow());
    }
}
