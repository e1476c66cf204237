package im.hermes.client.i18n
