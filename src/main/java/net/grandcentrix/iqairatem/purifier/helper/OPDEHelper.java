package net.grandcentrix.iqairatem.purifier.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Pair;
import net.grandcentrix.iqairatem.purifier.enums.OPDE;
import rx.Observable;

/**
 * The data points whose definitions the app reads, as (name, index) pairs: every data point on
 * connection except OPERATING_MODE_OVERRIDE, which only firmware 6 and later has and which is read
 * on its own.
 */
public class OPDEHelper {

    private final List<Pair<String, Integer>> mAttributeList = new ArrayList<>();
    private final List<Pair<String, Integer>> mFirmwareV6AttributeList = new ArrayList<>();

    public OPDEHelper() {
        for (OPDE opde : OPDE.values()) {
            Pair<String, Integer> pair = new Pair<>(opde.name(), opde.getIndex());
            if (opde == OPDE.OPERATING_MODE_OVERRIDE) {
                mFirmwareV6AttributeList.add(pair);
            } else {
                mAttributeList.add(pair);
            }
        }
    }

    public Observable<List<Pair<String, Integer>>> getAttributeList() {
        return Observable.just(Collections.unmodifiableList(mAttributeList));
    }

    public Observable<List<Pair<String, Integer>>> getFirmwareV6AttributeList() {
        return Observable.just(Collections.unmodifiableList(mFirmwareV6AttributeList));
    }

    /**
     * The count of data points read on connection.
     */
    public int getNumberOfAttributes() {
        return mAttributeList.size();
    }

    /**
     * All data points, the firmware 6 ones included.
     */
    public int getTotalNumberOfAttributes() {
        return mAttributeList.size() + mFirmwareV6AttributeList.size();
    }

    /**
     * Null for an index no data point has.
     */
    public OPDE getOPDE(int index) {
        return OPDE.fromIndex(index);
    }
}
