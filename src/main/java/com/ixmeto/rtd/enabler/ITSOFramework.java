package com.ixmeto.rtd.enabler;

import com.ixmeto.rtd.enabler.callback.IDetectCardCallback;
import com.ixmeto.rtd.enabler.callback.IITSOFrameworkCallback;
import com.ixmeto.rtd.enabler.types.Outcome;
import com.ixmeto.rtd.enabler.types.RTDEException;
import com.ixmeto.rtd.enabler.types.card.CardInformation;
import com.ixmeto.rtd.enabler.types.card.itso.ITSOCard;
import com.ixmeto.rtd.enabler.types.itso.DirEntry;
import com.ixmeto.rtd.enabler.types.itso.IPEDirEntry;
import com.ixmeto.rtd.enabler.types.itso.Product;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Detects ITSO cards through the {@link CardDetector} and reads their products. The work runs on
 * the calling thread; results reach the callbacks before each method returns.
 */
public class ITSOFramework implements IITSOFramework {
    private static final Logger logger = Logger.getLogger(ITSOFramework.class.getName());

    /**
     * Reports the newest connected ITSO card on the given channels, which becomes the detected
     * card. Without one, a false waitDetect reports ERROR_CM_NOT_PRESENT at once, while a true one
     * waits for the next card. Either way the callback stays set: each later card on the channels
     * becomes the detected card and is reported, and so are removals and detection errors.
     */
    @Override
    public void detectCard(final IDetectCardCallback callback, boolean waitDetect, final String... channel) {
        final CardDetector detector = CardDetector.getInstance();

        if (callback == null) {
            detector.setCallback(null);
            select(detector, channel);
            return;
        }

        detector.setCallback(new IDetectCardCallback() {
            @Override
            public void onCardDetected(CardInformation cardInformation) {
                select(detector, channel);
                callback.onCardDetected(cardInformation);
            }

            @Override
            public void onCardRemoved(CardInformation cardInformation) {
                callback.onCardRemoved(cardInformation);
            }

            @Override
            public void onCardDetectionError(Outcome.Code code) {
                callback.onCardDetectionError(code);
            }
        });

        ITSOCard card = select(detector, channel);

        if (card != null) {
            callback.onCardDetected(card.getCardInformation());
        } else if (!waitDetect) {
            callback.onCardDetectionError(Outcome.Code.ERROR_CM_NOT_PRESENT);
        }
    }

    /**
     * Reads the product of each directory entry from the detected card.
     */
    @Override
    public void getProducts(IITSOFrameworkCallback callback, DirEntry... products) {
        try {
            ITSOCard card = getDetected();
            List<Product> read = new ArrayList<Product>();

            for (DirEntry entry : products) {
                add(read, card.readProduct(entry.getIndex()));
            }
            callback.onProductsRead(read);
        } catch (RTDEException e) {
            callback.onError(e.getOutcome());
        }
    }

    /**
     * Reads the products of the detected card whose directory entry has a provider (OID) in
     * providerIdList, a product (PTYP) in productList and an application (TYP) in appList. A null
     * or empty list matches everything; log entries have neither provider nor product.
     */
    @Override
    public void searchProducts(IITSOFrameworkCallback callback, int[] providerIdList, int[] productList, int[] appList) {
        try {
            ITSOCard card = getDetected();
            List<Product> read = new ArrayList<Product>();

            for (DirEntry entry : card.getDirFile().getDirEntries()) {
                boolean ipe = entry instanceof IPEDirEntry;

                if (matches(providerIdList, ipe ? ((IPEDirEntry) entry).getOID() : -1)
                        && matches(productList, ipe ? ((IPEDirEntry) entry).getPTYP() : -1)
                        && matches(appList, entry.getTYP())) {
                    add(read, card.readProduct(entry.getIndex()));
                }
            }
            callback.onProductsRead(read);
        } catch (RTDEException e) {
            callback.onError(e.getOutcome());
        }
    }

    /** Makes the newest connected ITSO card on the channels the detected card, or returns null. */
    private static ITSOCard select(CardDetector detector, String... channel) {
        List<ITSOCard> cards = detector.getConnected(ITSOCard.class, true, channel);

        if (cards.isEmpty()) {
            return null;
        }
        ITSOCard card = cards.get(cards.size() - 1);
        detector.setDetected(card);
        return card;
    }

    private static ITSOCard getDetected() throws RTDEException {
        CardReaderBase card = CardDetector.getInstance().getDetected();

        if (!(card instanceof ITSOCard)) {
            throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_NOT_PRESENT), "No ITSO card detected");
        }
        return (ITSOCard) card;
    }

    private static void add(List<Product> read, Product product) {
        if (product == null) {
            logger.warning("Product could not be parsed, left out");
        } else {
            read.add(product);
        }
    }

    private static boolean matches(int[] list, int value) {
        if (list == null || list.length == 0) {
            return true;
        }
        for (int candidate : list) {
            if (candidate == value) {
                return true;
            }
        }
        return false;
    }
}
