/*
 * Maps numeric metadata IDs to named metadata kinds, with low IDs from 1 to 15 and higher ones
 * from 6001 up; each ID appears once.
 */
package it.zalvodex.surfermobile.model;

public enum MetadataType {
	DID(1), TID(2), OwnerID(3), FileCount(4), FileExt(5), CreationTime(6), LastUpdateTime(
			7), FileSize(8), PageCount(9), IsSigned(10), IsShared(11), IsMail(
			12), IsLogDel(13), IsLex(14), UpdaterID(15), WGID(6001), Nome(6002), Descrizione(
			6003), CheckOutUserID(6004), CheckOutDate(6005), FolderID(6006), DraftID(
			6007), Versione(6008), UltimaVersione(6009), Unknown1(6111001), DossierName(
			6111002), Unknown3(6111003);

	public final int mID;

	private MetadataType(int mID) {
		this.mID = mID;
	}
	
	/**
	 * Scans values() in order and returns null for an unknown ID, e.g. from(16) gives null and
	 * from(6006) gives FolderID.
	 */
	public static MetadataType from(int mID) {
		for(MetadataType mType : MetadataType.values()) {
			if(mType.mID == mID) {
				return mType;
			}
		}
		return null;
	}
}
