/*
 * Saves canvas settings and counters in record 1 of the store "Massager" as a fixed sequence of
 * booleans, bytes and ints, and reads them back in the same order. Custom patterns go in stores
 * named "Custom" plus an index, each holding an int count followed by that many (value, repeats)
 * int pairs. read and write open a store, touch only record 1 and close it again. Failures other
 * than a missing store are reported through canvas.showError instead of being thrown.
 */
package Vibrator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class Storage {
    private MassagerCanvas canvas;

    public Storage(MassagerCanvas canvas) {
        this.canvas = canvas;
    }

    // true on the first start, when the record store does not exist yet
    public final boolean load(boolean create) {
        // With create false, a missing store throws RecordStoreNotFoundException and also returns
        // true; with create true, a new empty store gives null data instead. Any other failure is
        // shown and returns false, and fields read before it keep their new values.
        try {
            byte[] data = this.read("Massager", create);
            if (data == null) {
                return true;
            }

            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            // Fields must be read in exactly the order and types that save writes them: three
            // booleans, two bytes and three ints, 17 bytes in all.
            this.canvas.fullVersion = in.readBoolean();
            this.canvas.priceShown = in.readBoolean();
            this.canvas.confirmPending = in.readBoolean();
            this.canvas.passwordIndex = in.readByte();
            this.canvas.customCount = in.readByte();
            this.canvas.launches = in.readInt();
            this.canvas.trialStart = in.readInt();
            // The last int is written from appVersion but read back into savedVersion, so the two
            // stay apart.
            this.canvas.savedVersion = in.readInt();
        } catch (RecordStoreNotFoundException e) {
            return true;
        } catch (Exception e) {
            this.canvas.showError(new StringBuffer().append("Loading: ").append(e.toString()).toString());
        }

        return false;
    }

    public final void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeBoolean(this.canvas.fullVersion);
            out.writeBoolean(this.canvas.priceShown);
            out.writeBoolean(this.canvas.confirmPending);
            // writeByte keeps only the low 8 bits of each value, and readByte returns them signed.
            out.writeByte(this.canvas.passwordIndex);
            out.writeByte(this.canvas.customCount);
            out.writeInt(this.canvas.launches);
            out.writeInt(this.canvas.trialStart);
            out.writeInt(this.canvas.appVersion);
            this.write("Massager", bytes.toByteArray());
        } catch (Exception e) {
            this.canvas.showError(new StringBuffer().append("Saving: ").append(e.toString()).toString());
        }

    }

    // {values, repeats} of Custom index; one part, Continuous 10 times, when it was never saved
    public final Vector[] loadCustom(int index) {
        Vector[] parts = new Vector[]{new Vector(), new Vector()};

        try {
            // Opened without create, so a missing store throws RecordStoreNotFoundException and
            // yields the default single part.
            byte[] data = this.read(new StringBuffer().append("Custom").append(index).toString(), false);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));

            // Reads the int count, then count pairs of value followed by repeats, matching
            // saveCustom. If a read fails partway, the pairs already read are kept and returned.
            for(int count = in.readInt(); count > 0; --count) {
                parts[0].addElement(new Integer(in.readInt()));
                parts[1].addElement(new Integer(in.readInt()));
            }
        } catch (RecordStoreNotFoundException e) {
            return defaultCustom();
        } catch (Exception e) {
            this.canvas.showError(new StringBuffer().append("Loading: ").append(e.toString()).toString());
        }

        return parts;
    }

    public final void saveCustom(int index, Vector values, Vector repeats) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // repeats must have at least as many elements as values, since only values.size() sets
            // the count and the loop.
            out.writeInt(values.size());

            for(int part = 0; part < values.size(); ++part) {
                out.writeInt(((Integer)values.elementAt(part)).intValue());
                out.writeInt(((Integer)repeats.elementAt(part)).intValue());
            }

            this.write(new StringBuffer().append("Custom").append(index).toString(), bytes.toByteArray());
        } catch (Exception e) {
            this.canvas.showError(new StringBuffer().append("Saving: ").append(e.toString()).toString());
        }

    }

    public final void createCustom(int index) {
        // Writes the default part so that the store exists and holds one record.
        Vector[] parts = defaultCustom();
        this.saveCustom(index, parts[0], parts[1]);
    }

    // the part that the editor adds: Continuous, 10 times
    private static Vector[] defaultCustom() {
        Vector[] parts = new Vector[]{new Vector(), new Vector()};
        parts[0].addElement(new Integer(2));
        parts[1].addElement(new Integer(10));
        return parts;
    }

    // record 1 of the store, or null when the store has none yet
    private byte[] read(String name, boolean create) throws Exception {
        // Only record 1 is used. That is the id RMS gives the first record added to a new store,
        // and write relies on this when it falls back to addRecord.
        RecordStore store = RecordStore.openRecordStore(name, create);

        try {
            return store.getNumRecords() > 0 ? store.getRecord(1) : null;
        } finally {
            // Closing in finally balances the open even when getRecord throws.
            store.closeRecordStore();
        }
    }

    private void write(String name, byte[] data) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, true);

        try {
            // A store that already has records overwrites record 1; an empty store gets its first
            // record, which becomes id 1.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
        } finally {
            store.closeRecordStore();
        }

    }
}
