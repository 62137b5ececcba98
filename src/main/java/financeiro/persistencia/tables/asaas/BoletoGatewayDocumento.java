package financeiro.persistencia.tables.asaas;

import swa.persistency.beans.Base;

public class BoletoGatewayDocumento extends Base {
}
