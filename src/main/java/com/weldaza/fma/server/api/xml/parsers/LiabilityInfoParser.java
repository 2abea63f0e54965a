package com.weldaza.fma.server.api.xml.parsers;

import android.util.Log;

import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.LiabilityInfo;

import org.xmlpull.v1.XmlPullParser;

/**
 * <DataListXmlResult>
 *     <Row>
 *       <showLiability>true</showLiability>
 *       <liability>
 *         A massage professional, a client, or any affiliated party shall have full and exclusive control of all massage
 *         treatments. All clients must complete a Massage Journal prior to treatment. Please inform the massage professional
 *         of any and all Permanents Contraindications and all Medical Conditions. Failure to inform the massage professional
 *         of all contraindications could result in serious injury. If you do not know if a contraindication applies, please
 *         inform the therapist. We do not provide medical advice. By consulting with our therapists you hereby release and
 *         agree and hold harmless our therapists from any and all liability or causes of action from any
 *         injury, damage, or infection arising directly or indirectly from the provision of services by our therapists.
 *       </liability>
 *     </Row>
 *   </DataListXmlResult>
 */
public class LiabilityInfoParser extends BaseXmlDataParser<LiabilityInfo> {
    private final static String TAG = LiabilityInfoParser.class.getSimpleName();
    private static final String ROW = "Row";
    /**
     * These constant names keep the lower-case spelling of the XML tags, which are matched
     * case-sensitively.
     */
    private static final String showLiability = "showLiability";
    private static final String liability = "liability";

    private static LiabilityInfoParser instance = new LiabilityInfoParser();

    public static ListXmlDataParser<LiabilityInfo> getListParser() {
        return new ListXmlDataParser<LiabilityInfo>(instance);
    }

    protected String startTag() {
        return ROW;
    }

    @Override
    public LiabilityInfo parse(XmlPullParser parser) throws Exception {
        // Rows use the generic Row tag named by startTag, not an element named after the data.
        parser.require(XmlPullParser.START_TAG, null, startTag());
        LiabilityInfo info = new LiabilityInfo();

        // Each child is read once; when a tag repeats, the last value wins because the setter
        // simply overwrites.
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if (LogConstants.DEBUG_PARSER)
                Log.d(TAG, "Start tag=" + name);

            if (name.equals(showLiability)) {
                info.setEnabled(parseBoolean(safeNextText(parser)));
            } else
                if (name.equals(liability)) {
                    info.setLiabilityCopy(safeNextText(parser));
                } else {
                    // Any child other than the two known names is consumed whole so the next
                    // nextTag lands on a sibling or the closing Row.
                    skipElement(parser);
                }
        }
        // The loop exits only on an end tag, and this checks that it is the row's own end tag.
        parser.require(XmlPullParser.END_TAG, null, startTag());

        return info;
    }
}
