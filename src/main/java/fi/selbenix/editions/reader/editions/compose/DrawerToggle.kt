package fi.selbenix.editions.reader.editions.compose
