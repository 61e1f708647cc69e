package app.session2;

import com.tom_roush.pdfbox.cos.COSDictionary;
import com.tom_roush.pdfbox.cos.COSName;
import com.tom_roush.pdfbox.cos.COSBase;
import com.tom_roush.pdfbox.cos.COSArray;
import com.tom_roush.pdfbox.pdmodel.common.COSObjectable;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;

public abstract class BaseSession implements COSObjectable {

    private final COSDictionary dataStore;
    private PDRectangle cachedHelper = null;

    public BaseSession() {
        this.dataStore = new COSDictionary();
    }

    public BaseSession(COSDictionary dataStore) {
        this.dataStore = dataStore;
    }

    @Override
    public COSBase getCOSObject() {
        return dataStore;
    }

    /**
     * Built once from the BBox entry and then cached; while that entry is missing this returns
     * null and tries again on the next call.
     */
    public PDRectangle getHelper() {
        if (cachedHelper == null) {
            COSArray nodeList = (COSArray) dataStore.getDictionaryObject(COSName.BBOX);
            if (nodeList != null) {
                cachedHelper = new PDRectangle(nodeList);
            }
        }
        return cachedHelper;
    }
}
