package com.ibm.jsse2;

// A key this side holds for the key exchange.
interface ExchangeKey {
}
