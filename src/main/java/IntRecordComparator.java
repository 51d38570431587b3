import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordComparator;

class IntRecordComparator implements RecordComparator {
    /**
     * Compares two RMS records by their leading integer value.
     * Records are compared as 32-bit signed integers read in big-endian order.
     * @param rec1 first record data
     * @param rec2 second record data
     * @return -1 if score1 < score2, 0 if equal, 1 if score1 > score2
     */
    public int compare(byte[] rec1, byte[] rec2) {
        int score1;
        int score2;
        int result = 0;
        // A record shorter than four bytes makes readInt throw. The exception is swallowed and the
        // pair compares as equal.
        try {
            ByteArrayInputStream bais1 = new ByteArrayInputStream(rec1);
            DataInputStream dis1 = new DataInputStream(bais1);
            score1 = dis1.readInt();
            ByteArrayInputStream bais2 = new ByteArrayInputStream(rec2);
            DataInputStream dis2 = new DataInputStream(bais2);
            score2 = dis2.readInt();
            // The values -1, 0 and 1 are RecordComparator's PRECEDES, EQUIVALENT and FOLLOWS, so
            // records sort in ascending order of their leading int.
            if (score1 < score2) {
                result = -1;
            } else if (score1 == score2) {
                result = 0;
            } else {
                result = 1;
            }
        } catch (Exception e) {
        }
        return result;
    }
}
