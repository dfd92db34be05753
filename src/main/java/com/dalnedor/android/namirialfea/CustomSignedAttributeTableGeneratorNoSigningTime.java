/*
 * A CMS signed-attribute generator that builds the standard signed attributes as the superclass
 * does, then drops the signingTime attribute. Signatures made with it carry no signing time. The
 * table given to the constructor goes to the superclass.
 */
package com.dalnedor.android.namirialfea;

import java.util.Hashtable;
import java.util.Map;

import org.spongycastle.asn1.cms.AttributeTable;
import org.spongycastle.asn1.cms.CMSAttributes;
import org.spongycastle.cms.DefaultSignedAttributeTableGenerator;

public final class CustomSignedAttributeTableGeneratorNoSigningTime extends DefaultSignedAttributeTableGenerator {

    @Override
    protected final Hashtable createStandardAttributeTable(Map parameters) {
        Hashtable attribute = super.createStandardAttributeTable(parameters);
        // Removing by the attribute OID key has no effect if the attribute is absent.
        attribute.remove(CMSAttributes.signingTime);
        return attribute;
    }

    public CustomSignedAttributeTableGeneratorNoSigningTime(AttributeTable table) {
        super(table);
    }
}
