/*
 * Pairs the outcome of a signature check with the signer details returned for it.
 */
package it.zalvodex.surfermobile.model;

import java.io.Serializable;

public class VerifySignResult implements Serializable{
  private static final long serialVersionUID = 153491878035989513L;

  public boolean isVerified;

  public SignerInfoDescriptor signerInfoDescriptor;
}
