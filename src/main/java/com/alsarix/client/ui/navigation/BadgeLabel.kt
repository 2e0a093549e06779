package com.alsarix.client.ui.navigation

/** A badge's text: the count, capped at "99+". */
fun badgeLabel(count: Int): String = if (count > 99) "99+" else count.toString()
