package com.vtcmobile.gamesdk.models;

/**
 * Stand-in for the VTC Scoin SDK: a payment's result. The stand-in never reports a payment.
 */
public class ScoinTransResult {
}
