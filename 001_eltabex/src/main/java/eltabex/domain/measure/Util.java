package eltabex.domain.measure;

import java.util.ArrayList;
import java.util.List;

/**
 * Tools to interface with Measurement methods
 */
public class Util {
    /**
     * @param <T> The same type as in producer's signature
     * @param producer Source of the Measurements
     * @param nbrMsrsPerModel Number of Measurements the caller needs
     * @return The list of nbr Measurements from producer 
     */
    public static <T extends IMsrProducer> List<ObjectMsr<T>> getMeasurements(T producer, int nbrMsrsPerModel) {
        // Calls getMeasurement once for each index from 0 to nbrMsrsPerModel - 1 in order; nulls
        // from the producer go into the list as they are. Zero or a negative count gives an empty
        // list.
        List<ObjectMsr<T>> msrs = new ArrayList<ObjectMsr<T>>(nbrMsrsPerModel);
        for (int i = 0; i < nbrMsrsPerModel; ++i) {
            msrs.add(producer.getMeasurement(i));
        }
        return msrs;
    }
}
