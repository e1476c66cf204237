/*
 * Renders one row of a country-code picker list, using the entry of items at the given index. The
 * row shows the dialing code and the country name in the language held by ccLang. The row whose
 * code equals countryCode is drawn in the theme's primary color. A tap passes the code to
 * onCountryCodeChange, then empties ccQuery and sets ccSheetOpen to false.
 */
package im.hermes.client.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import im.hermes.client.i18n.Lang

@Composable
internal fun LazyItemScope.IdentifierEntryItem(
    index: Int,
    items: List<CountryCode>,
    countryCode: String,
    onCountryCodeChange: (String) -> Unit,
    ccQuery: MutableState<String>,
    ccSheetOpen: MutableState<Boolean>,
    ccLang: State<Lang>,
) {
    // index must lie within items, or this lookup throws.
    val country = items[index]
    val textColor =
        if (country.code == countryCode) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface
    // clickable comes before padding, so the 14 dp vertical padding is part of the tap area.
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .clickable { onCountryCodeChange(country.code); ccQuery.value = ""; ccSheetOpen.value = false }
                .padding(vertical = 14.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The fixed 72 dp width makes every name start at the same horizontal position, whatever
        // the length of the code.
        Text(
            text = country.code,
            modifier = Modifier.width(72.dp),
            color = textColor,
            style = MaterialTheme.typography.bodyLarge,
        )
        // Reading ccLang.value during composition makes the row recompose when the language
        // changes.
        Text(
            text = country.displayName(ccLang.value),
            color = textColor,
            style = MaterialTheme.typography.bodyLarge,
        )
    }
}
