/*
 * Reads Bluetooth LE advertising bytes, which form a sequence of elements, each made of a length
 * byte, a type byte and length minus one data bytes. getBroadcastParser walks all elements once
 * and gathers names, 16-, 32- and 128-bit service UUIDs, service data and manufacturer data into a
 * holder whose fields are read only through getters. Each static search method repeats the same
 * walk to pull out a single item without building a holder. Every walk stops at a zero length byte
 * or at the first element that would run past the end of the array, and moves to the next element
 * by length plus one.
 */
package com.ralvinor.bleframework;

import android.bluetooth.BluetoothUuid;
import android.os.ParcelUuid;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class BroadcastParser {

    /**
     * Advertising data type codes compared against the type byte of each element; flags are
     * recognised but skipped.
     */
    private static final int DATATYPE_FLAGS                      =1;
    private static final int DATA_TYPE_SERVICE_UUIDS_16_BIT_PARTIAL	=2;
    private static final int DATA_TYPE_SERVICE_UUIDS_16_BIT_COMPLETE	=3;
    private static final int DATA_TYPE_SERVICE_UUIDS_32_BIT_PARTIAL   =4;
    private static final int DATA_TYPE_SERVICE_UUIDS_32_BIT_COMPLETE =5;
    private static final int DATA_TYPE_SERVICE_UUIDS_128_BIT_PARTIAL	=6;
    private static final int DATA_TYPE_SERVICE_UUIDS_128_BIT_COMPLETE	=7;
    private static final int DATATYPE_SHORTEN_LOCALNAME	        =8;
    private static final int DATATYPE_COMPLETE_LOCALNAME	  	   =9;
    private static final int DATATYPE_SERVICE_DATA               =0x16;
    private static final int MANUFACTURER_SPECIFIC_DATA	= 0xFF;

    /**
     * A list is null, not empty, when the record had no element of that kind; a 128-bit UUID
     * appears both here as raw bytes and in mServiceUUIDList as a ParcelUuid.
     */
    private List<ByteBuffer>  mService128BitUUIDList;
    private List<ByteBuffer>  mService32BitUUIDList;
    private List<ByteBuffer>  mService16BitUUIDList;
    private List<ParcelUuid>   mServiceUUIDList;
    private String mShortName;
    private String mLongName;
    /**
     * Keyed by the 2-byte service UUID wrapped in a ByteBuffer, which compares by content, so a
     * later element with the same UUID replaces the earlier data.
     */
    private Map<ByteBuffer, byte[]> mServiceDataMap;
    private byte[]	mManufacturerData;

    /**
     * Stores the lists and map as given; manufacturer data is copied into a fresh array of the
     * same length, and a null or empty array is stored as null.
     */
    public BroadcastParser( String shortName,
                            String longName,
                            List<ByteBuffer>  service128uuids,
                            List<ByteBuffer>  service32uuids,
                            List<ByteBuffer>  service16uuids,
                            List<ParcelUuid> serviceUUIDList,
                            Map<ByteBuffer, byte[]> serviceDataMap,
                            byte[]	manufacturerData ) {
        mShortName = shortName;
        mLongName = longName;
        mService128BitUUIDList = service128uuids;
        mService32BitUUIDList = service32uuids;
        mService16BitUUIDList = service16uuids;
        mServiceUUIDList = serviceUUIDList;
        mServiceDataMap = serviceDataMap;
        if(manufacturerData != null && manufacturerData.length > 0) {
            if(mManufacturerData==null) {
                mManufacturerData = new byte[ manufacturerData.length] ;
            }
            System.arraycopy( manufacturerData, 0, mManufacturerData, 0, manufacturerData.length ) ;
        }
        else
            mManufacturerData = null;
    }

    public  String getShortName() { return mShortName; }
    public  String getLongName() { return mLongName; }
    public  List<ByteBuffer>    getService128BitUUIDList() { return mService128BitUUIDList; }
    public  List<ParcelUuid>   getServiceUUIDList() { return mServiceUUIDList; }
    public  List<ByteBuffer>    getService32BitUUIDList() { return mService32BitUUIDList; }
    public  List<ByteBuffer>    getService16BitUUIDList() { return mService16BitUUIDList; }
    public  Map<ByteBuffer, byte[]>         getServiceData() { return mServiceDataMap; }
    public  byte[]                          getManufacturerData() { return mManufacturerData; }

    /**
     * Decodes length bytes from start as US-ASCII; a null array throws IllegalArgumentException,
     * and an out-of-range start or length makes the String constructor throw
     * IndexOutOfBoundsException.
     */
    public static String myGetAsciiString( final byte[] data, final int start, final int length) {
        if (data == null) {
            throw new IllegalArgumentException("Parameter may not be null");
        }
        // US-ASCII is a charset every Java platform must support, so the catch only satisfies the
        // checked exception.
        try {
            return new String(data, start, length, "US-ASCII");
        } catch (UnsupportedEncodingException e) {
            throw new Error("HttpClient requires ASCII support");
        }
    }
    /**
     * Parses the whole record in one pass and returns null when it held no name, UUID or service
     * data, so a record with only flags and manufacturer data yields null even though that data
     * was read. When an element type repeats, the later element wins for names and manufacturer
     * data, while UUIDs accumulate in their lists.
     */
    public static BroadcastParser getBroadcastParser(byte[] rawBytes) {
        String shortName = null;
        String longName = null;

        ArrayList<ByteBuffer> service128UUIDList = null;
        ArrayList<ByteBuffer> service32UUIDList = null;
        ArrayList<ByteBuffer> service16UUIDList = null;
        ArrayList<ParcelUuid>   serviceUUIDList = null;
        int offset = 0;

        // Map of service UUID to service data
        Map<ByteBuffer, byte[]> serviceData = null;
        byte[]	manufacturerData = null;

        while( offset < rawBytes.length ) {
            // Length = Type byte "1" ( byte[1] ) + data length; the length byte ( byte[0] ) itself is not counted
            int	serviceDataLength =  rawBytes[offset] & 0xFF;
            // A zero length byte ends the walk, and the bytes after it are treated as padding.
            if( serviceDataLength == 0 ) break;
            // The element occupies offset through offset + length, so that last index must lie
            // inside the array; with 10 bytes, offset 7 and length 3, the element would need index
            // 10, so parsing stops.
            if( offset + serviceDataLength >= rawBytes.length ) break;
            int serviceDataType   = rawBytes[ offset + 1] & 0xFF;
            switch ( serviceDataType ) {
                case DATA_TYPE_SERVICE_UUIDS_16_BIT_PARTIAL:
                case DATA_TYPE_SERVICE_UUIDS_16_BIT_COMPLETE:
                    // A list element needs at least the type byte plus one 2-byte UUID; only the
                    // first UUID of the element is taken, even if the length allows several.
                    if( serviceDataLength < 3 ) break;
                    ByteBuffer uuid16 = ByteBuffer.wrap(extractBytes(rawBytes,offset+2,2));
                    if(service16UUIDList == null)
                        service16UUIDList = new ArrayList<ByteBuffer>();
                    service16UUIDList.add( uuid16 );
                    break;
                case DATA_TYPE_SERVICE_UUIDS_32_BIT_PARTIAL:
                case DATA_TYPE_SERVICE_UUIDS_32_BIT_COMPLETE:
                    // Type byte plus one 4-byte UUID; again only the first UUID of the element is
                    // kept.
                    if( serviceDataLength < 5 ) break;
                    ByteBuffer uuid32 = ByteBuffer.wrap(extractBytes(rawBytes,offset+2,4));
                    if(service32UUIDList == null)
                        service32UUIDList = new ArrayList<ByteBuffer>();
                    service32UUIDList.add( uuid32);
                    break;
                case DATA_TYPE_SERVICE_UUIDS_128_BIT_PARTIAL:
                case DATA_TYPE_SERVICE_UUIDS_128_BIT_COMPLETE:
                    // Type byte plus 16 UUID bytes; the raw bytes go to the 128-bit list and the
                    // parsed ParcelUuid goes to serviceUUIDList at the same position.
                    if( serviceDataLength < 17 ) break;
                    byte[] uuidbytes = extractBytes(rawBytes,offset+2,16);
                    ByteBuffer uuidbuf = ByteBuffer.wrap(uuidbytes);
                    ParcelUuid serviceUUID = BluetoothUuid.parseUuidFrom(uuidbytes);
                    if(service128UUIDList == null) {
                        service128UUIDList = new ArrayList<ByteBuffer>();
                    }
                    service128UUIDList.add( uuidbuf );
                    if(serviceUUIDList == null) {
                        serviceUUIDList = new ArrayList<ParcelUuid>();
                    }
                    serviceUUIDList.add( serviceUUID );
                    break;
                case DATATYPE_SHORTEN_LOCALNAME:
                    // The name is the length minus one bytes after the type byte, so length 5
                    // gives a 4-character name.
                    shortName = myGetAsciiString(rawBytes, offset + 2, serviceDataLength - 1);
                    break;
                case DATATYPE_COMPLETE_LOCALNAME:
                    longName = myGetAsciiString(rawBytes, offset + 2, serviceDataLength - 1);
                    break;
                case DATATYPE_SERVICE_DATA:
                    // Service data starts with a 2-byte UUID and the payload is the remaining
                    // length minus 3 bytes, so length 5 gives 2 payload bytes and length 3 gives
                    // an empty array.
                    if( serviceDataLength < 3 ) break;
                    byte[] uuid = extractBytes(rawBytes, offset + 2, 2);
                    byte[] servicedata = extractBytes(rawBytes, offset + 2 + 2, serviceDataLength - 3);
                    ByteBuffer bb_uuid = ByteBuffer.wrap(uuid);
                    if (serviceData == null)
                        serviceData = new HashMap<ByteBuffer, byte[]>();
                    serviceData.put(bb_uuid, servicedata); //add pair of UUID and service data
                    break;
                case MANUFACTURER_SPECIFIC_DATA:
                {
                    // Everything after the type byte is kept as manufacturer data and logged as
                    // comma-separated hex bytes.
                    int length = serviceDataLength - 1;
                    manufacturerData = extractBytes(rawBytes,offset + 2, length);
                    String buf = "";
                    for(int i = 0; i != length; i++)
                        buf += String.format("%x, ",manufacturerData[i]);
                    Log.d("Tester","Manufacturer Specific Data:" + buf);  // for debug.
                }break;
                case DATATYPE_FLAGS:
                    break;
                default:
                    break;
            }
            // Skip this element's data and its length byte to reach the next length byte.
            offset += serviceDataLength + 1;
        }
        if( shortName == null && longName == null &&
                service128UUIDList == null &&
                service32UUIDList == null &&
                service16UUIDList == null &&
                serviceUUIDList == null &&
                serviceData == null  ) {
            return null;
        }
        else
            return new BroadcastParser( shortName, longName,
                    service128UUIDList, service32UUIDList, service16UUIDList, serviceUUIDList,
                    serviceData, manufacturerData );
    }
    /**
     * Reads a 16-bit value stored low byte first, so bytes 0x0F, 0x18 give 0x180F.
     */
    private static short decodeServiceUUID( final byte[] rawBytes, int i )
    {
        return (short)(((int)rawBytes[i+1]<< 8) | (rawBytes[i] & 0xFF));
    }
    /**
     * Returns the index in rawBytes of the payload that follows the 2-byte UUID in the last
     * service data element whose UUID equals serviceUUID, or -1 when none matches.
     */
    public static int searchServiceData( final byte[] rawBytes, short serviceUUID) {
        int ret = -1;
        int offset = 0;

        while( offset < rawBytes.length ) {
            // Length = Type byte "1" ( byte[1] ) + data length; the length byte ( byte[0] ) itself is not counted
            int	serviceDataLength =  rawBytes[offset] & 0xFF;
            if( serviceDataLength == 0 ) break;
            if( offset + serviceDataLength >= rawBytes.length ) break;
            int serviceDataType   = rawBytes[ offset + 1] & 0xFF;
            switch ( serviceDataType )
            {
                case DATATYPE_FLAGS:
                    break;
                case DATATYPE_SERVICE_DATA:
                    // The length check guarantees both UUID bytes exist before decoding; when the
                    // length is exactly 3, the payload is empty and the returned index points at
                    // the next element.
                    if( serviceDataLength >= 3 && decodeServiceUUID( rawBytes, offset + 2 ) == serviceUUID ) {
                        ret = offset + 2 + 2;
                    }
                    break;
                default :
                    break;
            }
            offset += serviceDataLength + 1;
        }
        return ret;
    }
    /**
     * Returns the UUID of the last 128-bit UUID list element long enough to hold one, or null when
     * there is none.
     */
    public static UUID searchUUID( final byte[] rawBytes ) {
        int offset = 0;
        UUID	uuid = null;
        while( offset < rawBytes.length ) {
            // Length = Type byte "1" ( byte[1] ) + data length; the length byte ( byte[0] ) itself is not counted
            int	serviceDataLength =  rawBytes[offset] & 0xFF;
            if( serviceDataLength == 0 ) break;
            if( offset + serviceDataLength >= rawBytes.length ) break;
            int serviceDataType   = rawBytes[ offset + 1] & 0xFF;
            switch ( serviceDataType ) {
                case DATA_TYPE_SERVICE_UUIDS_128_BIT_PARTIAL:
                case DATA_TYPE_SERVICE_UUIDS_128_BIT_COMPLETE:
                {
                    if( serviceDataLength < 17 ) break;
                    ParcelUuid serviceUUID = BluetoothUuid.parseUuidFrom(extractBytes(rawBytes,offset+2,16));
                    uuid = serviceUUID.getUuid();
                    break;
                }
                case DATATYPE_FLAGS:
                    break;
                default :
                    break;
            }
            offset += serviceDataLength + 1;
        }
        return uuid;
    }
    /**
     * Only reports whether any 128-bit UUID list element is present, without checking that its
     * length can hold a UUID.
     */
    public static boolean isAdvertising128bitsUUID( final byte[] rawBytes ) {
        int offset = 0;
        boolean advertising128bitsUUID = false;
        while( offset < rawBytes.length ) {
            int	serviceDataLength =  rawBytes[offset] & 0xFF;
            if( serviceDataLength == 0 ) break;
            if( offset + serviceDataLength >= rawBytes.length ) break;
            int serviceDataType   = rawBytes[ offset + 1] & 0xFF;
            switch ( serviceDataType ) {
                case DATA_TYPE_SERVICE_UUIDS_128_BIT_PARTIAL:
                case DATA_TYPE_SERVICE_UUIDS_128_BIT_COMPLETE:
                    advertising128bitsUUID = true;
                    break;
                case DATATYPE_FLAGS:
                    break;
                default :
                    break;
            }   // end of switch
            offset += serviceDataLength + 1;
        }
        return advertising128bitsUUID;
    }
    /**
     * Returns the raw bytes of the first UUID in the last 16- or 32-bit UUID list element, a 2- or
     * 4-byte array depending on which came last, or null.
     */
    public static byte[] searchUUIDBinary( final byte[] rawBytes ) {
        int offset = 0;

        byte[]	uuidBinarys = null;
        while( offset < rawBytes.length ) {
            // Length = Type byte "1" ( byte[1] ) + data length; the length byte ( byte[0] ) itself is not counted
            int	serviceDataLength =  rawBytes[offset] & 0xFF;
            if( serviceDataLength == 0 ) break;
            if( offset + serviceDataLength >= rawBytes.length ) break;
            int serviceDataType   = rawBytes[ offset + 1] & 0xFF;
            switch ( serviceDataType ) {
                case DATA_TYPE_SERVICE_UUIDS_16_BIT_PARTIAL:
                case DATA_TYPE_SERVICE_UUIDS_16_BIT_COMPLETE:
                    if( serviceDataLength < 3 ) break;
                    uuidBinarys = extractBytes(rawBytes,offset+2,2);
                    break;
                case DATA_TYPE_SERVICE_UUIDS_32_BIT_PARTIAL:
                case DATA_TYPE_SERVICE_UUIDS_32_BIT_COMPLETE:
                    if( serviceDataLength < 5 ) break;
                    uuidBinarys = extractBytes(rawBytes,offset+2,4);
                    break;
                default:
                    break;
            }
            offset += serviceDataLength + 1;
        }
        return uuidBinarys;
    }
    /**
     * Returns the shortened name when isShortenName is true and the complete name otherwise,
     * taking the first matching element only, or null when it is absent.
     */
    public static String searchLocalName( final byte[] rawBytes, boolean isShortenName) {
        String retName = null;
        int offset = 0;

        while( offset < rawBytes.length ) {
            // Length = Type byte "1" ( byte[1] ) + data length; the length byte ( byte[0] ) itself is not counted
            int serviceDataLength =  rawBytes[offset] & 0xFF;
            if( serviceDataLength == 0 ) break;
            if( offset + serviceDataLength >= rawBytes.length ) break;
            int serviceDataType   = rawBytes[ offset + 1] & 0xFF;

            switch ( serviceDataType ) {
                case DATATYPE_SHORTEN_LOCALNAME:
                    if( isShortenName ){
                        retName = myGetAsciiString(rawBytes, offset + 2, serviceDataLength-1);
                        // Pushing offset to the end makes the loop condition fail after the
                        // increment below, which ends the walk at the first match.
                        offset = rawBytes.length;
                    }
                    break;
                case DATATYPE_COMPLETE_LOCALNAME:
                    if(isShortenName == false ){
                        retName = myGetAsciiString(rawBytes, offset + 2, serviceDataLength-1);
                        offset = rawBytes.length;
                    }
                    break;
                case DATATYPE_FLAGS:
                    break;
                default :
                    break;
            }
            offset += serviceDataLength + 1;
        }	// while: rawBytes
        return retName;
    }

    /**
     * Returns the data bytes of the last manufacturer specific element, logging each as hex, or
     * null; unlike getBroadcastParser, it needs no other element to be present.
     */
    public static byte[] searchManufacturerData( final byte[] rawBytes) {
        byte[]	mManufacturerData = null;
        int offset = 0;

        while( offset < rawBytes.length ) {
            int serviceDataLength =  rawBytes[offset] & 0xFF;
            if( serviceDataLength == 0 ) break;
            if( offset + serviceDataLength >= rawBytes.length ) break;
            int serviceDataType   = rawBytes[ offset + 1] & 0xFF;
            String buf = "";
            switch ( serviceDataType ) {
                case DATATYPE_FLAGS:
                    break;
                case MANUFACTURER_SPECIFIC_DATA:
                {
                    int length = serviceDataLength - 1;
                    mManufacturerData = extractBytes(rawBytes,offset + 2, length);
                    for(int i = 0; i != length; i++)
                        buf += String.format("%x, ",mManufacturerData[i]);
                    Log.d("Tester","Manufacturer Specific Data:" + buf);
                }break;
                default :
                    break;
            }
            offset += serviceDataLength + 1;
        }	// while: rawBytes
        return mManufacturerData;
    }

    /**
     * Copies length bytes from start into a new array; System.arraycopy throws
     * IndexOutOfBoundsException if that range leaves scanRecord, which the length checks in the
     * walks prevent.
     */
    private static byte[] extractBytes(byte[] scanRecord, int start, int length) {
        byte[] bytes = new byte[length];
        System.arraycopy(scanRecord, start, bytes, 0, length);
        return bytes;
    }
}
