/*
 * Holds one contact's ids, name, email, lookup key and star flag; span bounds start at -1;
 * nameWithAddress gives "name <email>".
 */
package eir.writer.email;

/**
 * Basic contact data
 */
class ContactData {
	int			spanStart,
				spanEnd;
	long		contactId
				, photoId;
	
	String 		name,
				email,
				lookupKey;
	
	int			starred;
	
	long		logDate;
	
	ContactData() {
		spanStart	= -1;
		spanEnd		= -1;
		
		starred		= 0;
	}
	
	String	nameWithAddress() {
		return (name == null ? "" : name) + " <" + email + ">";
	}
}
