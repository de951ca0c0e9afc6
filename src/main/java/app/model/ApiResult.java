/*
 * Carries the outcome of a server call: a success flag, a parsed result object and the collected
 * error messages.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

public class ApiResult
{

    public boolean success;
    public int statusCode;
    public String message;
    public Object result;
    public List<String> errors = new ArrayList<>();
    public int code;


    public ApiResult()
    {
    }
}
