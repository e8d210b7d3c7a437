/*
 * Parses a type 16 IPE and a cyclic log record built with the top value in their coded fields, and
 * checks that each maps to its CODE_ constant rather than failing. It also fixes how many
 * constants several code tables hold.
 */
package com.ixmeto.rtd.enabler.types.itso;

import static org.junit.Assert.assertEquals;

import com.ixmeto.cardsim.IpeBytes;
import com.ixmeto.cardsim.ItsoImage;
import com.ixmeto.rtd.enabler.types.itso.ipe.IPE;
import com.ixmeto.rtd.enabler.types.itso.ipe.Type16;

import java.util.Collections;

import org.junit.Test;

/**
 * Every code a card byte can carry has a constant in its table, so the highest codes parse.
 */
public class CodeTablesTest {

    @Test
    public void highestCodesParse() {
        IPEDirEntry entry = new IPEDirEntry(ItsoImage.entry(16, 0, 1, 1), 0, 0);
        // Type16 is built from the shared IPE factory, and the cast fails if the entry type did
        // not select Type16.
        Type16 type16 = (Type16) IPE.getInstance(entry, Collections.singletonList(IpeBytes.type16("A", "B", 255)));
        assertEquals(ITSOCodeResolver.EntitlementTypeCode.CODE_255, type16.getEntitlementCode());

        LogDirEntry log = new LogDirEntry(ItsoImage.logEntry(true, 1), 4, 5);
        // The log's current record carries the event type code and the sales tax amount that are
        // checked below.
        TransientTicketRecord record = new CyclicLog(log, Collections.singletonList(IpeBytes.logRecord(15, 1, 4095)))
                .getCurrentRecord();
        assertEquals(ITSOCodeResolver.EventTypeCode.CODE_15, record.getTTTransactionType());
        assertEquals(4095, record.getAmountPaid().getSalesTax());

        // These counts pin the table sizes, so adding or dropping a constant fails here.
        assertEquals(16, ITSOCodeResolver.PaymentMeansCode.values().length);
        assertEquals(256, ITSOCodeResolver.ProfileCodeIOP.values().length);
        assertEquals(8, ITSOCodeResolver.AccomodationClassCode.values().length);
        assertEquals(4, ITSOCodeResolver.Gender.values().length);
        assertEquals(4, ITSOCodeResolver.SeatPositionCode.values().length);
        assertEquals(4, ITSOCodeResolver.BerthPosition.values().length);
    }
}
