/*
 * Uses three ScheduleHelper objects in turn on one connected device. The first creates two
 * schedules and updates the first one, the second reads them back and deletes the first, and the
 * third reads what is left and edits it. Each helper is stopped before the next one is made.
 * recordLast follows each creation so that await returns only after that helper has handled the
 * answer.
 */
package com.lorsatec.sdk.p2p.device.extend.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lorsatec.sdk.p2p.device.P2PDev;
import com.lorsatec.sdk.p2p.device.StubCameraSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Schedules created, read, updated and deleted, with the ids and count the camera gives. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleHelperTest extends StubCameraSession {

    @Test
    public void schedulesRoundTrip() throws Exception {
        P2PDev dev = connected();
        ScheduleHelper helper = new ScheduleHelper(context, dev);
        recordLast();
        helper.createSchedule(7, 30, "wake", 0x7F, 1, 0);
        await(Ex_IOCTRL_Schedule.CREATE_RESP);
        helper.createSchedule(22, 0, "night", 0x1F, 1, 1);
        await(Ex_IOCTRL_Schedule.CREATE_RESP);
        // The camera gives the second schedule created the id 2.
        assertEquals(2, ((Ex_IOCTRL_Schedule) helper.getMultiScheduleList().get(1)).getId());
        // Index 0 is the first entry in the helper's list, the 7:30 wake schedule.
        helper.updateSchedule(0, 8, 15, "wake", 0x7F, false, 2);
        await(Ex_IOCTRL_Schedule.UPDATE_RESP);
        helper.stopScheduleHelper();

        ScheduleHelper read = new ScheduleHelper(context, dev);
        recordLast();
        read.readAllSchedulesStatus();
        await(Ex_IOCTRL_Schedule.READ_RESP);
        assertEquals(2, read.getScheduleItemSize());
        assertEquals(8, read.getHour(0));
        assertEquals(15, read.getMin(0));
        assertFalse(read.getEnable(0));
        assertEquals(2, read.getActionPos(0));
        assertEquals("night", read.getContent(1));

        read.setDeleteScheduleList(0, true);
        read.deleteSchedule();
        await(Ex_IOCTRL_Schedule.DELETE_RESP);
        // The count drops to 1 on the delete answer, without a new read.
        assertEquals(1, read.getScheduleItemSize());
        read.stopScheduleHelper();

        ScheduleHelper after = new ScheduleHelper(context, dev);
        recordLast();
        after.readAllSchedulesStatus();
        await(Ex_IOCTRL_Schedule.READ_RESP);
        assertEquals(1, after.getScheduleItemSize());
        assertEquals("night", after.getContent(0));

        after.setContent(0, "nap");
        after.setEnable(0, false);
        // setContent and setEnable together are followed by a single awaited update answer.
        await(Ex_IOCTRL_Schedule.UPDATE_RESP);
        // A text past the record's 32 bytes is cut; a second read replaces the list.
        after.updateSchedule(0, 22, 0, "a nap text longer than 32 bytes, cut", 0x1F, true, 1);
        await(Ex_IOCTRL_Schedule.UPDATE_RESP);
        after.readAllSchedulesStatus();
        await(Ex_IOCTRL_Schedule.READ_RESP);
        assertEquals(1, after.getScheduleItemSize());
        // The first 32 characters are kept, ending at the comma.
        assertEquals("a nap text longer than 32 bytes,", after.getContent(0));
    }
}
