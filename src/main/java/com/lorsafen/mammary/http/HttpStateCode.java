/*
 * Collects server status codes as string constants: one success value, one default error value,
 * and a list of specific error values. Most are five-digit zero-padded strings. The class has no
 * lookup or mapping logic.
 */
package com.lorsafen.mammary.http;

public class HttpStateCode {
    /**
     * These values are strings, so compare them with equals. "200" or the number 200 never matches
     * this code, because the leading zeros are part of the value.
     */
    public static final String HTTP_STATE_SUCCEED_CODE = "00200";
    /**
     * This is the only value with a sign and six characters, so code that parses codes or pads
     * them to five digits must handle it separately.
     */
    public static final String HTTP_STATE_DEFAULT_ERROR_CODE = "-10000";
    public static final String HTTP_STATE_ERROR_CODE_201 = "00201";
    public static final String HTTP_STATE_ERROR_CODE_202 = "00202";
    public static final String HTTP_STATE_ERROR_CODE_203 = "00203";
    public static final String HTTP_STATE_ERROR_CODE_204 = "00204";
    public static final String HTTP_STATE_ERROR_CODE_205 = "00205";
    public static final String HTTP_STATE_ERROR_CODE_211 = "00211";
    public static final String HTTP_STATE_ERROR_CODE_212 = "00212";
    public static final String HTTP_STATE_ERROR_CODE_213 = "00213";
    public static final String HTTP_STATE_ERROR_CODE_214 = "00214";
    public static final String HTTP_STATE_ERROR_CODE_215 = "00215"; 
    /**
     * From here the codes carry four significant digits after one leading zero, e.g. 02401, while
     * the earlier group carries three digits after two zeros.
     */
    public static final String HTTP_STATE_ERROR_CODE_2401 ="02401";  
    public static final String HTTP_STATE_ERROR_CODE_2402 ="02402";  
    public static final String HTTP_STATE_ERROR_CODE_2403 ="02403"; 
    public static final String HTTP_STATE_ERROR_CODE_2404 ="02404";  
    public static final String HTTP_STATE_ERROR_CODE_2405 ="02405";  
    public static final String HTTP_STATE_ERROR_CODE_2406 ="02406";  
    public static final String HTTP_STATE_ERROR_CODE_2509 ="02509";  
    public static final String HTTP_STATE_ERROR_CODE_2510 ="02510";  
    public static final String HTTP_STATE_ERROR_CODE_2511 ="02511";   
    public static final String HTTP_STATE_ERROR_CODE_2512 ="02512";  
    public static final String HTTP_STATE_ERROR_CODE_2513 ="02513";   
    public static final String HTTP_STATE_ERROR_CODE_2514 ="02514";  
    public static final String HTTP_STATE_ERROR_CODE_2515 ="02515";  
    public static final String HTTP_STATE_ERROR_CODE_2516 ="02516"; 
    public static final String HTTP_STATE_ERROR_CODE_400 ="00400";
    public static final String HTTP_STATE_ERROR_CODE_402 ="00402";
    public static final String HTTP_STATE_ERROR_CODE_403 ="00403"; 
    public static final String HTTP_STATE_ERROR_CODE_4501 = "04501";  
    public static final String HTTP_STATE_ERROR_CODE_4531 = "04531";  
    public static final String HTTP_STATE_ERROR_CODE_4591 = "04591";
    public static final String HTTP_STATE_ERROR_CODE_404 ="00404"; 
    public static final String HTTP_STATE_ERROR_CODE_405 ="00405";
    public static final String HTTP_STATE_ERROR_CODE_500 ="00500";
    public static final String HTTP_STATE_ERROR_CODE_501 ="00501";
}
