package fr.solrivo.smartguide.ui.activity.minor

import fr.solrivo.smartguide.ui.activity.base.BaseActivity

/**
 * Name known to ActionFinder ("NavbarActivity"); no screen of the app starts it and it has no
 * content of its own.
 */
class NavbarActivity : BaseActivity()
