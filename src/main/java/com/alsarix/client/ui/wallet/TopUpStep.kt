package com.alsarix.client.ui.wallet

/** Which panel of the top-up flow is currently shown. */
enum class TopUpStep { NONE, AMOUNT, TRANSFER, DONE }
