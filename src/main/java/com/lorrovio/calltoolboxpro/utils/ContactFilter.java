package com.lorrovio.calltoolboxpro.utils;

import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import com.lorrovio.calltoolboxpro.BlockerService;
import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.ProviderUris;
import com.lorrovio.calltoolboxpro.dto.ContactDTO;
import com.lorrovio.calltoolboxpro.tools.AppLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Utility class to verify contact information for blocking calls and sms's
 */
public final class  ContactFilter {

  private static final String[] CONTACT_COLUMNS = { ContactsContract.Data._ID,
    ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.STARRED };
  public static final String[] BLOCKER_COLUMNS = { "_id", "name",
    "number", "match_criteria", "sect_type",
    "block_type" };
  /**
   * Shared instance. Cursors and the cached numbers, name and id carry over between calls until
   * reset; the name is dropped when another number is checked.
   */
  private static ContactFilter instance;
  private Cursor phoneCursor, blockerCursor;
  private String lookupNumber, matchNumber, contactName;
  private long contactId;
  private String[] groupIds;
  /**
   * Holds blocker rows loaded for matchNumber when callSms is 0. They are reused while the same
   * number is checked again.
   */
  private List matchedContacts = new ArrayList();

  /** @return instance of this class */
  public static final ContactFilter getInstance() {
    if (instance == null) {
      instance = new ContactFilter();
    }
    return instance;
  }

  /**
   * Creates a key for a shared preference
   * @param prefix the prefix to use for the preference key
   * @param param the parameter to append to the key
   * @return the preference key to use
   */
  public static String prefKey(String prefix, String param) {
    // For example, prefKey("filter_contacts_mode", "p") returns "filter_contacts_mode_p".
    StringBuilder sb = new StringBuilder().append(prefix).append("_").append(param);
    return sb.toString();
  }

  private boolean cacheContact(ContactDTO contact) {
    contactName = contact.getName();
    contactId = contact.getId();
    // Always true, so callers can return the result of caching directly as a match.
    return true;
  }

  private boolean matchesNumber(ContactDTO contact, String number) {
    // match criteria: 0 exact, 1 starts with, 2 ends with, 3 contains

    if (contact.getMatchCriteria() == 0) {
      return PhoneNumberUtils.compare(contact.getNum(), number);

    } else if (contact.getMatchCriteria() == 1) {
      return number.startsWith(contact.getNum());

    } else if (contact.getMatchCriteria() == 2) {
      return number.endsWith(contact.getNum());

    } else if (contact.getMatchCriteria() == 3) {
      return number.indexOf(contact.getNum()) >= 0;

    } else {
      return false;

    }
  }

  private synchronized boolean findBlockerMatch(String num, String prefix, int sectType, int callSms) {

    // The blocker table is queried again when the number changes, or when a callSms 0 check follows
    // a check that matched the same number against the service's list without querying.
    if (!num.equals(matchNumber) || (callSms == 0 && blockerCursor == null)) {
      // A name cached for another number no longer applies.
      if (!num.equals(matchNumber) && !num.equals(lookupNumber)) {
        contactName = null;
      }
      matchNumber = num;

      if (callSms == 0) {

        if (blockerCursor != null) {
          blockerCursor.close();
        }
        matchedContacts.clear();
        try {
          // narrow down the result set
          String matchNum;
          // The query filters on at most the last five digits, or on entries the number contains
          // (short starts-with, ends-with or contains entries). For example, "5551234567" finds the
          // rows LIKE "%34567%" and an entry "555", and matchesNumber then applies the exact criterion.
          if (num.length() <= 5) {
            matchNum = num;
          } else {
            matchNum = num.substring(num.length() - 5);
          }

          blockerCursor = CTApp.getResolver().query(
              ProviderUris.numbersUri,
              BLOCKER_COLUMNS,
              "(number LIKE ? OR ? LIKE '%' || number || '%') AND checked=1",
              new String[] { "%" + matchNum + "%", num },
              "sect_type"
          );

          if (blockerCursor.moveToFirst()) {
            int idIndex = blockerCursor.getColumnIndex("_id"),
                nameIndex = blockerCursor.getColumnIndex("name"),
                numIndex = blockerCursor.getColumnIndex("number"),
                criteriaIndex = blockerCursor.getColumnIndex("match_criteria"),
                secTypeIndex = blockerCursor.getColumnIndex("sect_type"),
                blockTypeIndex = blockerCursor.getColumnIndex("block_type");
            do {
              ContactDTO contact = new ContactDTO(
                  blockerCursor.getLong(idIndex),
                  blockerCursor.getString(nameIndex),
                  blockerCursor.getString(numIndex),
                  blockerCursor.getInt(criteriaIndex),
                  1
              );
              contact.setSectType(blockerCursor.getInt(secTypeIndex));
              contact.setBlockType(blockerCursor.getInt(blockTypeIndex));
              matchedContacts.add(contact);
            } while (blockerCursor.moveToNext());

          } else {
            // An empty result returns false right away and skips the matching loop.
            return false;
          }

        } catch (Exception e) {
          // A null cursor or a failed query is only logged, and matching goes on with the rows
          // collected so far.
          AppLog.logException(e.getMessage(), e);
        }
      } else if (blockerCursor != null) {
        // The loaded rows belong to the previous number, so a callSms 0 check of this one queries.
        blockerCursor.close();
        blockerCursor = null;
      }
    }

    Collection contacts;
    // A nonzero callSms matches against the service's blocked list instead of the queried rows.
    if (callSms != 0) {
      contacts = BlockerService.getBlockedNumbers();
    } else {
      contacts = matchedContacts;
    }
    if (contacts != null && contacts.size() > 0) {
      // For section 4 with callSms 1 or 2, an entry also needs block type 3, or block type equal
      // to callSms.
      boolean filterCalls = sectType == 4 &&
          callSms == 1;
      boolean filterSms = sectType == 4 &&
          callSms == 2;
      for (Iterator i = contacts.iterator(); i.hasNext(); ) {
        ContactDTO contact = (ContactDTO) i.next();
        if (contact.getSectType() == sectType && matchesNumber(contact, num)) {
          if (filterCalls || filterSms) {
            if ((filterCalls && (contact.getBlockType() == 3 ||
                contact.getBlockType() == 1)) ||
                (filterSms && (contact.getBlockType() == 3 ||
                    contact.getBlockType() == 2))) {
              return cacheContact(contact);
            }
          } else {
            return cacheContact(contact);
          }
        }
      }
      return false;
    } else {
      return false;
    }
  }

  private static boolean applyInvertMode(boolean result, String prefix) {
    // Any nonzero mode inverts every result passed through here. The disabled-filter default is
    // never inverted.
    if (CTApp.getPrefInt(prefKey("filter_contacts_mode", prefix)) != 0) {
      return !result;
    } else {
      return result;
    }
  }

  /** Resets an instance of this class */
  public static final void resetInstance() {
    if (instance != null) {
      instance.reset();
    }
  }

  private synchronized boolean lookupContact(String num) {

    // Lookup is cached per number. groupIds, and a name cached for another number, belong to the
    // previous contact, so they are dropped.
    if (!num.equals(lookupNumber)) {
      if (phoneCursor != null) {
        phoneCursor.close();
      }
      groupIds = null;
      if (!num.equals(matchNumber)) {
        contactName = null;
      }
      lookupNumber = num;

      phoneCursor = CTApp.getResolver().query(
          Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(num)),
          CONTACT_COLUMNS,
          null,
          null,
          null
      );
    }

    // True only when a contact is found; the cursor is then on its first row, which isStarred and
    // the callers read.
    return phoneCursor != null && phoneCursor.moveToFirst();
  }

  private boolean isStarred() {
    // Valid only after lookupContact has returned true.
    return phoneCursor.getInt(
        phoneCursor.getColumnIndex(ContactsContract.PhoneLookup.STARRED)
    ) == 1;
  }

  public final synchronized String getContactName(String num) {

    // Returns null for numbers that are not global phone numbers, such as anonymous callers.
    if (!PhoneNumberUtils.isGlobalPhoneNumber(num)) {
      return null;
    }

    String cName = contactName;
    // The cached name is reused when num equals the last looked-up or blocker-matched number. That
    // name may come from a blocker entry.
    if (cName == null || (
        !num.equals(lookupNumber) && !num.equals(matchNumber)
    )) {
      if (lookupContact(num)) {
        cName = contactName = phoneCursor.getString(
            phoneCursor.getColumnIndex(
                ContactsContract.PhoneLookup.DISPLAY_NAME
            )
        );
      } else {
        // Caching "" marks the number as not found, so repeat calls skip the lookup.
        cName = contactName = "";
      }

    }
    return cName;
  }

  /**
   * @param num the number to inspect
   * @param prefix the prefix key to components of the filter
   * @param sectionType the section type
   * @param callSms the call log or sms flag
   * @param defaultResult the result while the filter is disabled
   * @return whether the given number matches the filter
   */
  public final boolean matchesFilter(String num, String prefix, int sectionType, int callSms, boolean defaultResult) {

    // Filter disabled: return the caller's default untouched.
    if (!CTApp.getBoolean(prefKey("filter_contacts_enabled", prefix))) {
      // no processing
      return defaultResult;
    } else if (!PhoneNumberUtils.isGlobalPhoneNumber(num)) {
      // anynymous num handled here
      return applyInvertMode(CTApp.getBoolean(prefKey("filter_contacts_anonymous", prefix)), prefix);
    } else {

      // These three settings and the group count decide whether the contacts provider is consulted
      // at all.
      boolean unknownAllowed = CTApp.getBoolean(prefKey("filter_contacts_unknown", prefix)),
          allAllowed = CTApp.getBoolean(prefKey("filter_contacts_all", prefix)),
          favAllowed = CTApp.getBoolean(prefKey("filter_contacts_fav", prefix));

      int groupCount = CTApp.getPrefInt(ContactUtils.getGroupCountKey(prefix));
      if (unknownAllowed || allAllowed || favAllowed || groupCount > 0) {

        if (lookupContact(num)) {

          // An all-contacts match, or a starred contact with the favourite setting, returns true
          // without checking groups or blocker rows.
          if (allAllowed || (favAllowed && isStarred())) {
            return applyInvertMode(true, prefix);
          } else {
            long id = phoneCursor.getLong(
                phoneCursor.getColumnIndex(ContactsContract.PhoneLookup._ID)
            );

            if (groupCount > 0) {
              // Group ids are loaded once per looked-up number and cached until the number
              // changes.
              if (groupIds == null) {
                groupIds = ContactUtils.getContactGroupIds(id);
              }

              // check to see if this group is selected for filtering
              for (String groupId : groupIds) {

                // The key has the form "filter_contact_group_" + prefix + "_" + groupId. For
                // example, prefix p and group 7 give "filter_contact_group_p_7".
                if (CTApp.getBoolean("filter_contact_group_" + prefix + "_" + groupId)) {
                  return applyInvertMode(true, prefix);
                }
              }
            }
            return applyInvertMode(findBlockerMatch(num, prefix, sectionType, callSms), prefix);
          }
        } else {
          // For a number with no contact, a blocker match wins first, then the unknown-number
          // setting.
          if (findBlockerMatch(num, prefix, sectionType, callSms)) {
            return applyInvertMode(true, prefix);
          } else if (unknownAllowed) {
            return applyInvertMode(true, prefix);
          } else {
            return applyInvertMode(false, prefix);
          }
        }
      } else {
        // no selections made, blocker is the default
        return applyInvertMode(findBlockerMatch(num, prefix, sectionType, callSms), prefix);
      }
    }
  }

  /** @return the matched number if a contact has been cached, else the looked up number */
  public final String getMatchNumber() {
    // contactId is set only by cacheContact and cleared only by reset, so it can remain from an
    // earlier number.
    if (contactId > 0) {
      return matchNumber;
    } else {
      return lookupNumber;
    }
  }

  /** @return the cached name */
  public final String getCachedName() {
    return contactName;
  }

  /** @return the cached id */
  public final long getCachedId() {
    return contactId;
  }

  /** Resets this instance */
  public final synchronized void reset() {
    // Closes whichever cursor is open and always clears the cached caller, so the next caller
    // starts afresh.
    if (phoneCursor != null) {
      phoneCursor.close();
    }
    if (blockerCursor != null) {
      blockerCursor.close();
    }
    blockerCursor = null;
    phoneCursor = null;
    matchNumber = lookupNumber = contactName = null;
    contactId = 0;
    groupIds = null;
    matchedContacts.clear();
  }
}
