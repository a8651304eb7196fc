package fi.selbenix.maggio.library.ui
