package financeiro.manager.impl.swa.pay;

import financeiro.manager.swa.pay.PixGatewayManager;

import swa.persistency.manager.impl.ObjectManagerImpl;

public class PixGatewayManagerImpl extends ObjectManagerImpl implements PixGatewayManager {
}
