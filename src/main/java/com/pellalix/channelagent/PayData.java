package com.pellalix.channelagent;

/** Passed through Accessor as it is; the channel gives it no fields. */
public class PayData {
}
